package com.dorvivia.drawpanel.modules;

/**
 * Payload of the session check. Only the return code of the response is read, so it has no fields.
 */
public class AuthResult {
}
