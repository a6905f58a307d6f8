// Plain stand-in for Baidu Frontia (not rebuilt): the content of a share; the app sets nothing on it.
package com.baidu.frontia.api;

public class FrontiaSocialShareContent {
}
