/*
 * Runs the unanswered-entries report for project "sop-asp" and prints the returned HTML.
 */
package consulta;

public class consulta_2 {

  public static void main(String[] args) {
    ReporteEntradasSinRespuesta prueba = new ReporteEntradasSinRespuesta();
    String[] parametros = new String[4];
    parametros[0] = "sop-asp";
    parametros[1] = "";
    // The "postgresql" adapter connects through the redmine.* system properties, so the empty JNDI
    // name is never used.
    parametros[2] = "postgresql";
    parametros[3] = "";

    System.out.print("reporte "+prueba.ejecutarReporte(parametros));
  }
}
