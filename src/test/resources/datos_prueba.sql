-- Filas de prueba: 101 y 102 esperan respuesta; las demas no deben salir en el reporte
INSERT INTO projects VALUES (1, 'Soporte ASP', 'sop-asp', NULL), (2, 'Subproyecto', 'sop-asp-sub', 1), (3, 'Otro', 'otro', NULL);
INSERT INTO issue_statuses VALUES (1, 'Nuevo'), (8, 'Cerrado'), (18, 'Rechazado'), (20, 'Resuelto');
INSERT INTO trackers VALUES (1, 'Error'), (2, 'Soporte');
INSERT INTO users VALUES (1, 'Cliente', 'Uno', true), (2, 'José', 'Soporte', false), (3, 'Ana', 'Vigía', false);
INSERT INTO issues VALUES
  (101, 1, 2, 1, 2, '2026-12-31', '2026-11-03'),
  (102, 2, 1, 1, 2, NULL, '2026-11-02'),
  (103, 1, 1, 1, 2, NULL, '2026-11-01'),
  (104, 1, 1, 1, 2, NULL, '2026-11-01'),
  (105, 1, 1, 8, 2, NULL, '2026-11-01'),
  (106, 1, 1, 18, 2, NULL, '2026-11-01'),
  (107, 1, 1, 20, 2, NULL, '2026-11-01'),
  (108, 3, 1, 1, 2, NULL, '2026-11-01');
INSERT INTO journals VALUES
  (1, 101, 1, 'Falla <grave> & "urgente" en facturación', '2026-11-02 09:30:00', false),
  (2, 101, 2, 'Revisando internamente', '2026-11-02 10:00:00', true),
  (3, 102, 1, 'Sin respuesta', '2026-11-02 09:00:00', false),
  (4, 103, 1, 'Pregunta', '2026-11-01 09:00:00', false),
  (5, 103, 2, 'Respuesta', '2026-11-01 10:00:00', false),
  (6, 104, 1, 'Nota privada', '2026-11-01 09:00:00', true),
  (7, 105, 1, 'Cerrada', '2026-11-01 09:00:00', false),
  (8, 106, 1, 'Rechazada', '2026-11-01 09:00:00', false),
  (9, 107, 1, 'Resuelta', '2026-11-01 09:00:00', false),
  (10, 108, 1, 'Otro proyecto', '2026-11-01 09:00:00', false);
INSERT INTO watchers VALUES ('Issue', 101, 2), ('Issue', 101, 3), ('WikiPage', 101, 1);
INSERT INTO custom_values VALUES (1, 101, 17, 'Facturación'), (2, 101, 5, 'General'), (3, 102, 5, 'Inventario');
