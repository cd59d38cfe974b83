// Stand-in for android-networking's request priority (see AndroidNetworking).
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
