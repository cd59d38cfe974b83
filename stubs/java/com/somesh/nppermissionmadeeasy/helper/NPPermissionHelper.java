// Stand-in for the NP module's copy of PermissionMadeEasy: the app only declares a field of it.
package com.somesh.nppermissionmadeeasy.helper;

public class NPPermissionHelper {
}
