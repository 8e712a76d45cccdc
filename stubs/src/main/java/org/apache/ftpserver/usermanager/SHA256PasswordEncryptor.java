/*
 * Stand-in: no release of Apache FtpServer has a SHA256PasswordEncryptor, so this small
 * replacement supplies the one member the file server calls (PermissionFilter): encrypt gives the
 * SHA-256 of the text as lower-case hex, computed by commons-codec.
 */
package org.apache.ftpserver.usermanager;

import org.apache.commons.codec.digest.DigestUtils;

public class SHA256PasswordEncryptor {

	public String encrypt(String password) {
		return DigestUtils.sha256Hex(password);
	}
}
