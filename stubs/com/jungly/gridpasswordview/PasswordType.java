// Stand-in for GridPasswordView's PasswordType (not served by any registry): what the grid accepts.
package com.jungly.gridpasswordview;

public enum PasswordType {
    TEXT, NUMBER
}
