/*
 * Integration tests that load the schema and test data into the PostgreSQL database named by the
 * system properties, run ReporteEntradasSinRespuesta.ejecutarReporte with different adapter names,
 * and check the HTML it returns. cargarBase runs once before all tests. Every test calls the
 * report through ejecutar, which fixes the first two arguments and varies only the adapter and
 * JNDI name. One test changes redmine.url while it runs and restores it afterwards. Another binds
 * a DataSource in a simple-jndi context.
 */
package consulta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

// Pruebas sobre la base que levanta test.sh (propiedades redmine.url, redmine.user y redmine.password)
public class ReporteEntradasSinRespuestaTest {

  /**
   * Read once when the class loads, so changing the property later does not alter this value. The
   * error test relies on this to reconnect and drop its database.
   */
  private static final String URL = System.getProperty("redmine.url");
  private static final String USUARIO = System.getProperty("redmine.user");
  private static final String CLAVE = System.getProperty("redmine.password");

  @BeforeClass
  public static void cargarBase() throws Exception {
    try (Connection con = DriverManager.getConnection(URL, USUARIO, CLAVE);
         Statement st = con.createStatement()) {
      // Each script runs in a single execute call. The schema must go first so the test data has
      // tables to insert into.
      st.execute(new String(Files.readAllBytes(Paths.get("src/main/sql/redmine.sql")), StandardCharsets.UTF_8));
      st.execute(new String(Files.readAllBytes(Paths.get("src/test/resources/datos_prueba.sql")), StandardCharsets.UTF_8));
    }
  }

  private static String ejecutar(String adaptador, String jndi) {
    // The first two arguments are always the same. Only the adapter name and JNDI name change
    // between tests.
    return new ReporteEntradasSinRespuesta().ejecutarReporte(new String[] {"sop-asp", "", adaptador, jndi});
  }

  @Test
  public void adaptadorPostgresqlListaSoloLasEntradasSinRespuesta() {
    String reporte = ejecutar("postgresql", "");
    assertTrue(reporte, reporte.startsWith("<html><table border='1'>"));
    // Checks that <, >, &, quotes and accented letters are escaped as HTML entities.
    assertTrue(reporte, reporte.contains("<tr><td>101</td> <td>Soporte ASP</td> <td>2026-11-02 09:30:00.0</td> <td>Cliente Uno</td>"
        + " <td> Falla &lt;grave&gt; &amp; &quot;urgente&quot; en facturaci&oacute;n</td>   <td>Facturaci&oacute;n</td>"
        + " <td>Soporte </td> <td>Jos&eacute; Soporte </td> <td>Nuevo</td> <td>2026-12-31</td> <td>"));
    // The two names may come back in either order, so both orders pass.
    assertTrue(reporte, reporte.contains("<td>Jos&eacute; Soporte , Ana Vig&iacute;a </td>")
        || reporte.contains("<td>Ana Vig&iacute;a , Jos&eacute; Soporte </td>"));
    assertTrue(reporte, reporte.contains("<tr><td>102</td> <td>Subproyecto</td>"));
    assertTrue(reporte, reporte.contains("<td>Inventario</td>"));
    // The six entries 103 to 108 must be filtered out of the report.
    for (int id = 103; id <= 108; id++) {
      assertFalse(reporte, reporte.contains("<tr><td>" + id + "</td>"));
    }
  }

  @Test
  public void errorDeBaseDevuelveVacioYCierraLaConexion() throws Exception {
    String anterior = System.getProperty("redmine.url");
    String servidor = URL.substring(0, URL.lastIndexOf('/') + 1);
    try (Connection con = DriverManager.getConnection(URL, USUARIO, CLAVE);
         Statement st = con.createStatement()) {
      // An existing but empty database lets the connection succeed while the report's query fails.
      st.execute("CREATE DATABASE sin_tablas");
      try {
        System.setProperty("redmine.url", servidor + "no_existe");
        assertEquals("", ejecutar("postgresql", ""));
        System.setProperty("redmine.url", servidor + "sin_tablas");
        assertEquals("", ejecutar("postgresql", ""));
      } finally {
        // Restored in finally so the other tests still see the original URL.
        System.setProperty("redmine.url", anterior);
      }
      // DROP DATABASE falla si el reporte dejo abierta su conexion
      st.execute("DROP DATABASE sin_tablas");
    }
  }

  // El servidor de aplicaciones publica el DataSource por JNDI; simple-jndi hace de su servicio de nombres
  @Test
  public void adaptadoresJdbcUsanElDataSourceDelServidor() throws Exception {
    System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.SimpleJndiContextFactory");
    // With shared set, every InitialContext sees the same bindings, so the report can find the
    // DataSource bound below.
    System.setProperty("org.osjava.sj.jndi.shared", "true");
    PGSimpleDataSource ds = new PGSimpleDataSource();
    ds.setURL(URL);
    ds.setUser(USUARIO);
    ds.setPassword(CLAVE);
    new InitialContext().bind("RedmineDS", ds);
    for (String adaptador : new String[] {"jdbc", "jdbcpostgresql"}) {
      String reporte = ejecutar(adaptador, "RedmineDS");
      assertTrue(adaptador + ": " + reporte, reporte.contains("<tr><td>101</td>"));
    }
    // A JNDI name that was never bound yields an empty report.
    assertEquals("", ejecutar("jdbc", "NoPublicado"));
  }
}
