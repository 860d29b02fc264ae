// Stand-in for Bugly's ResBean (not served by any registry): the colours the upgrade dialog's
// code-built layout uses, as colour strings.
package com.tencent.bugly.beta.global;

public class ResBean {

    public static ResBean instance = new ResBean();

    /** Title and upgrade-button text. */
    public String colorTitleText = "#212121";
    /** Cancel-button text. */
    public String colorNoButtonText = "#757575";
}
