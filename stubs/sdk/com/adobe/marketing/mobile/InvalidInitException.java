// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served).
package com.adobe.marketing.mobile;

public class InvalidInitException extends Exception {
}
