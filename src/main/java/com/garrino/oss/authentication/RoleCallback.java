/*
 * Callback telling the caller whether a role check was allowed or denied.
 */
package com.garrino.oss.authentication;

public interface RoleCallback
{
    void allowed();
    void notAllowed();
}
