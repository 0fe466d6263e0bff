/*
 * Callback contract: a placement name plus one or two strings.
 */
package com.torvotia.general;

public interface IPlatfrom {

    public void callback(String placement,String log);

    public void callback(String placement,String log,String extroLog);
}
