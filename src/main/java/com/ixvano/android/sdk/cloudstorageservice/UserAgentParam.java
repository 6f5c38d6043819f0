/*
 * Public-field holder of the three strings that initialize passes to setUserAgent.
 */
package com.ixvano.android.sdk.cloudstorageservice;

/**
 * Program initialization parameters.
 */
public class UserAgentParam
{

    public String applicationVersion;
    public String companyName;
    public String uniqueId;
}
