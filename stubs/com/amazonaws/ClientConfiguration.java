// Stand-in for the AWS SDK's client configuration: the in-process stand-ins open no connections,
// so there is nothing to configure; callers only hand an instance to CognitoUserPool.
package com.amazonaws;

/**
 * Has no settings, unlike the SDK class with its timeouts, retries and proxy.
 */
public class ClientConfiguration {
}
