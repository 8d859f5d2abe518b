/*
 * Keeps usernames and passwords in a local SQLite file and looks them up. The constructor loads
 * the driver, opens userdata.db, stores the connection in Component.authConnection and creates the
 * AUTHDATA table if it is missing. getPasswordFor reuses that shared connection, so the
 * constructor must run first.
 */
package com.ralvotia.cube2d.server;

import java.sql.DriverManager;
import java.sql.ResultSet;

public final class AuthDatabase
{
  public AuthDatabase()
    throws Exception
  {
    Class.forName("org.sqlite.JDBC");
    Component.authConnection = DriverManager.getConnection("jdbc:sqlite:userdata.db");
    Component.logger.logInfo("Authentication database successfully started.");
    Component.authStatement = Component.authConnection.createStatement();
    String sql = "CREATE TABLE IF NOT EXISTS AUTHDATA (USERNAME           TEXT    NOT NULL,  PASSWORD            TEXT     NOT NULL)";
    Component.authStatement.executeUpdate(sql);
    Component.authStatement.close();
  }
  
  /**
   * Scans every AUTHDATA row and returns the password of the first row whose username matches,
   * ignoring case. It returns "NonExist" when no row matches and "Error" when the query throws, so
   * callers must test for these strings.
   */
  public static String getPasswordFor(String username)
  {
    try
    {
      Component.authStatement = Component.authConnection.createStatement();
      ResultSet rs = Component.authStatement.executeQuery("SELECT * FROM AUTHDATA;");
      boolean exists = false;
      String pass = null;
      while (rs.next())
      {
        String u = rs.getString("username");
        if (u.equalsIgnoreCase(username))
        {

          pass = rs.getString("password");
          exists = true;
          break;
        }
      }
      if (!exists)
      {
        rs.close();
        Component.authStatement.close();
        return "NonExist";
      }
      rs.close();
      
      Component.authStatement.close();
      return pass;
    }
    catch (Exception e)
    {
      try { Component.authStatement.close(); } catch (Exception ignored) {}
      Component.logger.logError("Couldn't read the password of " + username + ":");
      e.printStackTrace();
    }
    return "Error";
  }
}
