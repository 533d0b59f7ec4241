package com.zalrorel.winkchat.gson.reflect

/**
 * Captures a full generic type for the app's Gson wrapper: object : TypeToken<List<X>>() {}.type.
 */
abstract class TypeToken<T> protected constructor() : com.google.gson.reflect.TypeToken<T>()
