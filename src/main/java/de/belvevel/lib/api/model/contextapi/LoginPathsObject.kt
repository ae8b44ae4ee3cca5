/*
 * Pairs two non-null lists of path strings, named withoutSignup and withSignup.
 */
package de.belvevel.lib.api.model.contextapi

data class LoginPathsObject(val withoutSignup: List<String>, val withSignup: List<String>)
