package com.renbelix.example

import kotlin.system.exitProcess
import org.junit.runner.JUnitCore

/**
 * Starts the example under Robolectric, this code's host here, and prints what each step gave.
 */
object ExampleLauncher {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(ExampleRun::class.java)
        result.failures.forEach { println(it.trace) }
        println(if (result.wasSuccessful()) "Example finished" else "Example failed")
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
