// Stand-in for the outside Wi-Fi provisioning SDK's printer bean (AAR only); no members are used.
package com.sunmi.cloudprinter.bean;

public class PrinterDevice {
}
