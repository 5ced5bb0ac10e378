// Stand-in for the TwAPI SDK's extension data; it carries nothing.
package com.eltator.gamesdk.net.model;

public class ExtensionBean {
}
