/*
 * Stand-in for the third-party live player SDK's play modes (live unless set to playback).
 */
package com.belroria.source.entity;

public enum EPlayerPlayModelType {
	EPlayerPlayModelTypeLive, EPlayerPlayModelTypePlayback
}
