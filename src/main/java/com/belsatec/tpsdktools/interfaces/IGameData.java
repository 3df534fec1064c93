package com.belsatec.tpsdktools.interfaces;

import com.belsatec.tpsdktools.impl.GameData;

/** A channel's report of the game's role data. */
public interface IGameData {
    void submitGameData(GameData data);
}
