// Stand-in for the outside Wi-Fi provisioning SDK's router bean (AAR only); no members are used.
package com.sunmi.cloudprinter.bean;

public class Router {
}
