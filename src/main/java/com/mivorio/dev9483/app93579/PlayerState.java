package com.mivorio.dev9483.app93579;

// Indicates the state our service is in
enum PlayerState
{
    Stopped, Preparing, Playing, Paused
}
