package consulta;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

// Descripcion         : Obtiene las entradas abiertas cuya ultima nota publica fue creada por un cliente y no tiene respuesta


public class ReporteEntradasSinRespuesta {
    // METODO: ejecutarReporte
    // PARAMETROS: args - Arreglo que contiene los parametros necesarios para generar el reporte: Identificador del Proyecto, (sin uso), Adaptador, JNDI
    // VALOR RETORNADO: String
    // DESCRIPCION: Obtiene los parametros, realiza la consulta y construye el html con la informacion a partir de las entradas.
    public String ejecutarReporte(String[] args)
    {
      String reporte = "";
      // Callers must pass at least four elements: args[0] is the project identifier, args[2] the
      // adapter and args[3] the JNDI name, while args[1] is never read.
      String adapter = args[2];
      String jndi = args[3];
      Connection con = null;
      try {
        if(adapter.equals("jdbc") || adapter.equals("jdbcpostgresql")){      //Generar conexion cuando el adaptador es JDBC
          try {
            Context ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup(jndi);
            con = ds.getConnection();
            } catch (NamingException ex) {
            Logger.getLogger(ReporteEntradasSinRespuesta.class.getName()).log(Level.SEVERE, null, ex);
            throw new SQLException(ex);
            }
        }
        // The connection settings come from the redmine.url, redmine.user and redmine.password
        // system properties, with built-in defaults for each. Any adapter other than these three
        // leaves con null.
        if(adapter.equals("postgresql"))       //Generar conexion cuando el adaptador es postgresql
          try {
          Class.forName("org.postgresql.Driver");
          con = DriverManager.getConnection(
          System.getProperty("redmine.url", "jdbc:postgresql://203.0.113.10/redmine"), System.getProperty("redmine.user", "redmine"), System.getProperty("redmine.password", "<DB_PASSWORD>"));
          } catch (ClassNotFoundException ex) {
            Logger.getLogger(ReporteEntradasSinRespuesta.class.getName()).log(Level.SEVERE, null, ex);
            }

        Vector issues = new Vector();
        //obtiene las entradas de ese proyecto
        PreparedStatement pstm = con.prepareStatement("select i.id FROM issues i, projects p"
            + " WHERE p.id = i.project_id AND i.status_id <> 8 AND i.status_id <> 18 "
                + "AND i.status_id <> 20 AND (p.identifier = ? OR p.parent_id IN"
                + " (SELECT id FROM projects WHERE identifier = ?) )"
                + " ORDER BY p.name ASC, i.updated_on DESC");//ahora me da todos los que no sean cerrados
        // The same identifier is bound twice, so issues of the project itself and of its direct
        // subprojects are matched.
        pstm.setString(1, args[0]);
        pstm.setString(2, args[0]);
        ResultSet res = pstm.executeQuery();
        Object[] fila;
        while (res.next()) {
          fila = new Object[1];
          fila[0]=res.getObject(1);
          issues.add(fila);
        }
        pstm.close();

        Vector notas = new Vector();
        // This array is reused for every journal row, and all four slots are overwritten on each
        // row.
        int[] filaN = new int[4];
        //para cada entrada
        for (int i = 0; i < issues.size(); i++) {
          fila = (Object[])issues.get(i);
             //obtiene todos los journals con notas, privados y publicos; "t" es true, "f" es false
           pstm= con.prepareStatement("SELECT j.private_notes, u.client, j.id, j.journalized_id FROM journals "
                   + "j , users u WHERE j.user_id = u.id AND j.journalized_id="
                   + fila[0] + "  AND j.notes <>'' AND j.notes IS NOT NULL ORDER BY j.created_on");
          res = pstm.executeQuery();
        // Journals are read in creation order, so the last public note decides the outcome. A
        // public client note sets this flag, a later public non-client note clears it, and private
        // notes leave it as it is.
        boolean resultado = false;
        int journal_id = -1;
        //validando si se ha hecho un ultimo journal de cliente con no privado
        while (res.next())
        {

           //enviando al arreglo los resultados

        if(res.getString(1)==null){
        filaN[0]=0;
        }
        else
       //si la nota es privada queda en 0, si es publica en 1
       if (res.getString(1).equals("t")){
       filaN[0]=0;
       }
       else
       if(res.getString(1).equals("f")){
       filaN[0]=1;
       }else
       {
       filaN[0]=res.getInt(1);
       }   //si es un cliente (true) entonces se ingresa sino se queda en false
       // A null client flag counts as a non-client user.
       if(res.getString(2)==null){
       filaN[1]=0;
       }
       else
       {
              if (res.getString(2).equals("t")){
              filaN[1]=1;
              }
              else
              if(res.getString(2).equals("f")){
              filaN[1]=0;
              }else
              {
              filaN[1]=res.getInt(2);
              }
       }

           filaN[2] = Integer.parseInt(res.getString(3));
           filaN[3] = Integer.parseInt(res.getString(4));


           //si es 1, es publica y el usuario es el cliente ==> se debe analizar mas adelante
           if(filaN[0]==1 && filaN[1]==1){
           resultado = true;
           journal_id = filaN[2];
           }
           //si es una nota publica de un usuario que no es cliente
           if(filaN[0]==1 && filaN[1]==0){
           resultado = false;
           }
        }//fin while
        pstm.close();
        //si resultado es true quiere decir que el cliente tiene una
        //nota publica sin respuesta de un usuario
        if (resultado){
        Object[] tupla = new Object[2];
        // Each matched issue is written to standard output.
        System.out.println("validando caso: "+fila[0]+" journal "+journal_id);
        tupla[0] = fila[0];
        tupla[1] = journal_id;
        notas.add(tupla);
        }
        }
        //tengo cada ultima nota
        Vector ultimasNotas=new Vector();
        Object [] fila2;
        Object [] journals;
        //para cada entrada
        for (int i = 0; i < notas.size(); i++) {
        journals = (Object[])notas.get(i);
      //obtiene los datos para mostrar en los caso
       pstm= con.prepareStatement("SELECT  j.id, j.journalized_id, j.created_on, j.notes, "
               + "u.firstname, u.lastname, p.name, i.assigned_to_id, ie.name, i.due_date, i.tracker_id FROM journals j,"
               + " users u, issues i, projects p, issue_statuses ie WHERE ie.id = i.status_id AND j.user_id = u.id "
               + "AND i.id = j.journalized_id AND p.id=i.project_id AND j.id="+journals[1]
               +" AND u.client=true AND i.status_id <> 8 AND i.status_id <> 18 AND i.status_id <> 20");
       res = pstm.executeQuery();

             while (res.next()) {
               // Slots: 0 journal id, 1 issue id, 2 date, 3 notes, 4-5 user name, 6 project, 7
               // watchers, 8 module, 9 assignee, 10 status, 11 due date, 12 tracker. Slots 9 and
               // 12 hold ids until they are replaced by names.
               fila2 = new Object[13];
            fila2[0]= res.getObject(1);
            fila2[1] = res.getObject(2);
            fila2[2] = res.getObject(3);
            fila2[3] = res.getObject(4);
            fila2[4] = res.getObject(5);
            fila2[5] = res.getObject(6);
            fila2[6]=res.getObject(7);
            fila2[10]=res.getObject(9);
            fila2[11]=res.getObject(10);
            fila2[12]=res.getObject(11);
            // Rows without a journal id, issue, date or notes are left out of the report.
            if(fila2[0]!=null && fila2[1]!=null && fila2[2]!=null && fila2[3]!=null){
            //obtener los watchers
             String nombres="";
             pstm = con.prepareStatement("SELECT CONCAT(CONCAT(u.firstname,' '),u.lastname) as \"nombre\" FROM watchers w, users u where u.id=w.user_id and w.watchable_type='Issue' and watchable_id ="+fila2[1]);
             ResultSet res2 = pstm.executeQuery();
             while (res2.next()) {
                if(!nombres.equals("")){
                nombres+=" , ";
                }
                    // Watchers are joined as "A B , C D". If the issue has no watchers, this stays
                    // an empty string.
                    nombres+=res2.getString(1);
             }
             pstm.close();
             fila2[7]=nombres;
            //obtiene el modulo de la aplicacion (campo 17, o el campo 5 si no hay)
            //“customized_id” = "issue_id",
             pstm = con.prepareStatement("SELECT c.value FROM issues i, custom_values c  WHERE i.id = c.customized_id AND c.custom_field_id = 17 AND customized_id="+fila2[1]);
             res2 = pstm.executeQuery();

              while (res2.next()) {
              fila2[8] = res2.getObject(1);
              }
             pstm.close();
             pstm = con.prepareStatement("SELECT c.value FROM issues i, custom_values c  WHERE i.id = c.customized_id AND c.custom_field_id = 5 AND customized_id="+fila2[1]);
             res2 = pstm.executeQuery();
              while (res2.next()) {
              if(fila2[8]==null)
              {
              fila2[8]=res2.getObject(1);
              }
              }
             pstm.close();

              // If no user matches, the raw assigned_to_id stays in this slot.
              fila2[9]=res.getObject(8);
              pstm = con.prepareStatement("SELECT CONCAT(CONCAT(u.firstname,' '),u.lastname) FROM users u WHERE u.id = "+fila2[9]);
              res2 = pstm.executeQuery();
              while (res2.next()) {
                    fila2[9] = res2.getObject(1);

              }
              pstm.close();

              pstm = con.prepareStatement("SELECT t.name FROM trackers t WHERE t.id = "+fila2[12]);
                res2 = pstm.executeQuery();
                while (res2.next()) {
                  fila2[12] = res2.getObject(1);

                }
                pstm.close();
            ultimasNotas.add(fila2);
            }//cierre if

            }//cierre de while interno
            // This closes the statement of the outer query, because pstm was reassigned by the
            // inner queries.
            res.getStatement().close();
        }
        //construccion del html
        reporte = reporte + "<html><table border='1'> <tr><td><h4>"+ "N&uacute;mero" + "</h4><td><h4>"+ "Proyecto" + "</h4></td></td><td><h4>"+ "Fecha" + "</h4><td><h4>"+ "Usuario" + "</h4></td></td><td><h4>"+ "Descripci&oacute;n" +
                  "</h4></td><td><h4>" + "M&oacute;dulo Aplicaci&oacute;n" + "</h4></td></h4><td><h4>" + "Tipo" + "</h4></td><td><h4>" + "Asignado A" + "</h4></td></h4><td><h4>" + "Estado" + "</h4></td><td><h4>" +
                  "Fecha Entrega" + "</h4></td><td><h4>" + "Seguidores" + "</h4></td></h4></tr>\n";
        for (int i = 0; i < ultimasNotas.size(); i++) {
          fila2 = (Object[])ultimasNotas.get(i);
          reporte = reporte + "<tr><td>" + escaparHtml(fila2[1]) +"</td> <td>" + escaparHtml(fila2[6])+"</td> <td>" + escaparHtml(fila2[2]) + "</td> <td>"+ escaparHtml(fila2[4]) +" "+ escaparHtml(fila2[5]) + "</td> <td> "+  escaparHtml(fila2[3]) +"</td>   <td>"+ escaparHtml(fila2[8]) +"</td> <td>"+escaparHtml(fila2[12])
          +" </td> <td>"+ escaparHtml(fila2[9]) +" </td> <td>"+ escaparHtml(fila2[10]) +"</td> <td>"+ escaparHtml(fila2[11]) +"</td> <td>"+ escaparHtml(fila2[7]) +" </td>  </tr> ";
        }
        reporte = reporte + "</table></html>";
        // These replacements run after escaparHtml, so the ampersand of each entity is not escaped
        // again.
        reporte = reporte.replace("á","&aacute;");
        reporte = reporte.replace("é","&eacute;");
        reporte = reporte.replace("í","&iacute;");
        reporte = reporte.replace("ó","&oacute;");
        reporte = reporte.replace("ú","&uacute;");
        reporte = reporte.replace("Á","&Aacute;");
        reporte = reporte.replace("É","&Eacute;");
        reporte = reporte.replace("Í","&Iacute;");
        reporte = reporte.replace("Ó","&Oacute;");
        reporte = reporte.replace("Ú","&Uacute;");
        reporte = reporte.replace("ñ","&ntilde;");
        reporte = reporte.replace("Ñ","&Ntilde;");

        pstm.close();
        con.close();
        // Nulling the connection keeps the finally block from closing it a second time.
        con=null;
      } catch (SQLException ex) {
      // The HTML is built only after all queries have finished, so any SQL error makes the method
      // return an empty string.
      System.out.println(ex.getMessage());
      } finally {
        try {
          if (con != null) con.close();
        } catch (SQLException ex) {
          System.out.println(ex.getMessage());
        }
      }
    return reporte;
    }

    private static String escaparHtml(Object valor) {
      // A null value becomes the text "null" in the report.
      String texto = String.valueOf(valor);
      StringBuilder sb = new StringBuilder(texto.length());
      for (int k = 0; k < texto.length(); k++) {
        char c = texto.charAt(k);
        switch (c) {
          case '&': sb.append("&amp;"); break;
          case '<': sb.append("&lt;"); break;
          case '>': sb.append("&gt;"); break;
          case '"': sb.append("&quot;"); break;
          case '\'': sb.append("&#39;"); break;
          default: sb.append(c);
        }
      }
      return sb.toString();
    }
}
