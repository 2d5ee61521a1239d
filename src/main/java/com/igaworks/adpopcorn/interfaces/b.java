package com.igaworks.adpopcorn.interfaces;

/** The type the game hands AdPopcornCore its configuration as. */
public interface b
{
}
