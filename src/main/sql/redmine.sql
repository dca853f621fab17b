-- Esquema minimo de Redmine: las tablas y columnas que lee ReporteEntradasSinRespuesta
CREATE TABLE projects (
  id integer PRIMARY KEY,
  name varchar(255) NOT NULL,
  identifier varchar(255) NOT NULL UNIQUE,
  parent_id integer REFERENCES projects (id)
);

CREATE TABLE issue_statuses (
  id integer PRIMARY KEY,
  name varchar(30) NOT NULL
);

CREATE TABLE trackers (
  id integer PRIMARY KEY,
  name varchar(30) NOT NULL
);

CREATE TABLE users (
  id integer PRIMARY KEY,
  firstname varchar(30) NOT NULL,
  lastname varchar(255) NOT NULL,
  client boolean NOT NULL DEFAULT false
);

CREATE TABLE issues (
  id integer PRIMARY KEY,
  project_id integer NOT NULL REFERENCES projects (id),
  tracker_id integer NOT NULL REFERENCES trackers (id),
  status_id integer NOT NULL REFERENCES issue_statuses (id),
  assigned_to_id integer REFERENCES users (id),
  due_date date,
  updated_on timestamp
);

CREATE TABLE journals (
  id integer PRIMARY KEY,
  journalized_id integer NOT NULL REFERENCES issues (id),
  user_id integer NOT NULL REFERENCES users (id),
  notes text,
  created_on timestamp NOT NULL,
  private_notes boolean NOT NULL DEFAULT false
);

CREATE TABLE watchers (
  watchable_type varchar(255) NOT NULL,
  watchable_id integer NOT NULL,
  user_id integer NOT NULL REFERENCES users (id),
  PRIMARY KEY (watchable_type, watchable_id, user_id)
);

CREATE TABLE custom_values (
  id integer PRIMARY KEY,
  customized_id integer NOT NULL REFERENCES issues (id),
  custom_field_id integer NOT NULL,
  value text
);
