package com.melratec.stubs.host;

import java.security.Provider;

/**
 * Stand-in for the Android platform's old "Crypto" security provider, which Android left out
 * from SDK 24 on: Spring Android's AndroidEncryptors asks it for SecureRandom SHA1PRNG. This one
 * hands that to the JDK's own SHA1PRNG. The host JVM installs it through stubs/crypto.security.
 */
public class CryptoProvider extends Provider {
	private static final long serialVersionUID = 1L;

	public CryptoProvider() {
		super("Crypto", "1.0", "SHA1PRNG SecureRandom, delegating to the JDK's");
		// Unlike Android's own Crypto provider, SHA1PRNG here is the JDK's class.
		put("SecureRandom.SHA1PRNG", "sun.security.provider.SecureRandom");
	}
}
