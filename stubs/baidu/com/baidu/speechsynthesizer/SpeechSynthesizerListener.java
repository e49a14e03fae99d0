// Stand-in for Baidu offline TTS: SpeechSynthesizerListener (the callbacks MainActivity implements).
package com.baidu.speechsynthesizer;

import com.baidu.speechsynthesizer.publicutility.SpeechError;

public interface SpeechSynthesizerListener {

	void onStartWorking(SpeechSynthesizer synthesizer);

	void onSpeechStart(SpeechSynthesizer synthesizer);

	void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] audioData, boolean isLastData);

	void onBufferProgressChanged(SpeechSynthesizer synthesizer, int progress);

	void onSpeechProgressChanged(SpeechSynthesizer synthesizer, int progress);

	void onSpeechPause(SpeechSynthesizer synthesizer);

	void onSpeechResume(SpeechSynthesizer synthesizer);

	void onCancel(SpeechSynthesizer synthesizer);

	void onSynthesizeFinish(SpeechSynthesizer synthesizer);

	void onSpeechFinish(SpeechSynthesizer synthesizer);

	void onError(SpeechSynthesizer synthesizer, SpeechError error);
}
