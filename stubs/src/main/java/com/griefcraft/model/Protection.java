// Stand-in for LWC's protection of one block.
package com.griefcraft.model;

public record Protection(String owner, String password) {
	public String getPassword() { return password; }
}
