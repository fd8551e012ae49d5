// Stand-in for the SmartAdServer SDK (not served here; the ad server is a service that is not rebuilt): an ad that is never delivered.
package com.smartadserver.android.library.model;

public class SASAdElement
{
}
