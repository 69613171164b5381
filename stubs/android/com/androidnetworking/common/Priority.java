// Stand-in for Fast Android Networking's request priority (not served): accepted, with no effect (OkHttp has no priorities).
package com.androidnetworking.common;

public enum Priority {
    HIGH, IMMEDIATE
}
