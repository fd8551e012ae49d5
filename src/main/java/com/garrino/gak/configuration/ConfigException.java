/*
 * Runtime exception for bad configuration, whose message puts a fixed prefix before the resolution
 * hint. Update adds a deprecation note, and its message also carries the parent prefix.
 */
package com.garrino.gak.configuration;

public class ConfigException extends RuntimeException
{
    public ConfigException(String howToResolve)
    {
        super("GAK Configuration is bad : " + howToResolve);
    }

    public static class Update extends ConfigException
    {
        public Update(String howToResolve)
        {
            super("You have to update your code and/or configuration because of depreciated code and with more precision \n" + howToResolve);
        }
    }
}
