/*
 * Stand-in for the input engine's native library, which can't be had. ImeCore loads it by path
 * (inputcore_20140829 in the app's files folder) before it uses the engine; the engine's Java
 * face is the stand-in com.baidu.input.PlumCore in stubs/, so this library holds nothing.
 * The build makes it with gcc into target/native/ for the machine it runs on.
 */
int inputcore_stand_in;
