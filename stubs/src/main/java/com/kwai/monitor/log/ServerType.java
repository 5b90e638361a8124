// Stand-in for the Kwai monitor SDK (not served by any registry): the game server types it is given.
package com.kwai.monitor.log;

public enum ServerType {
    DedicatedServer
}
