// Stand-in for Baidu offline TTS: SpeechError (a parameter type only).
package com.baidu.speechsynthesizer.publicutility;

public class SpeechError {
}
