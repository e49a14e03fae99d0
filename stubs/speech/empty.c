/* Stand-in for the Baidu speech native libraries (bd_etts, bds, BDSpeechDecoder_V1): the build compiles this empty file into each so that System.loadLibrary succeeds. */
