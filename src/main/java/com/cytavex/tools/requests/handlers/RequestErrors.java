package com.cytavex.tools.requests.handlers;

/**
 * Why a request failed. The ordinal is reported to the SDK's listeners as an error code.
 */
public enum RequestErrors
{
	NO_ERROR,
	HTTP_ERROR_CODE,
	IO_ERROR,
	TIMEOUT_ERROR,
	UNKNOWN_HOST_ERROR,
	CLIENT_PROTOCOL_ERROR,
	SERVER_PROTOCOL_ERROR,
	ILLEGAL_ARGUMENT_ERROR,
	FILE_IO_ERROR,
	NOT_ENOUGH_SPACE_ERROR,
	HTTPCLIENT_ERROR,
	REDIRECTION_CANCELLED,
	/** Cancelled by its owner. */
	CANCELLED
}
