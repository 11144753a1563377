package com.cytavex.hss.handlers;

/**
 * The application's handler for the SDK's security events, handed to HSSAgent.initialize.
 */
public interface HSSSecurityHandler
{
}
