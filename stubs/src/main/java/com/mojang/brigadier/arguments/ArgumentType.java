// Stand-in for Brigadier's ArgumentType: parses one space-free word of the input (simplified from a string reader).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Errors carry the cursor within the token. */
    T parse(String token) throws CommandSyntaxException;
}
