// Stand-in for the Facebook SDK (not served here; sign-in services are not rebuilt): SDK error type.
package com.facebook;

public class FacebookException extends RuntimeException
{
}
