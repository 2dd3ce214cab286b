/*
 * Stand-in for the third-party live player SDK's login types.
 */
package com.belroria.source.entity;

public enum EPlayerLoginType {
	EPlayerLoginTypeAuthForward
}
