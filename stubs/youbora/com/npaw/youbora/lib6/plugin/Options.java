// Stand-in for the NPAW Youbora analytics library: the options the Molotov player sets.
package com.npaw.youbora.lib6.plugin;

public class Options {
    public String accountCode;
    public boolean enabled = true;
    public String deviceType;
    public String username;
}
