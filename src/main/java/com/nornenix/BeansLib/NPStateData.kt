package com.nornenix.BeansLib

/** A state of the profile form. */
class NPStateData
