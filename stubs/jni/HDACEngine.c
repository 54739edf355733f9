/*
 * Stand-in for libHDACEngine, the voice engine library that AgoraAudio loads before its JNI layer.
 * The engine cannot be had; the plain stand-in engine lives in libaudiojni (audiojni.c), so this
 * library only has to load.
 */
int hdac_engine_version(void)
{
    return 1;
}
