// Stand-in for Mojang serialization's MapCodec: a type only (block codecs are never run here).
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
