package com.belsatec.tpsdktools.impl;

/** What the game asks a channel to share. */
public class ShareData {
}
