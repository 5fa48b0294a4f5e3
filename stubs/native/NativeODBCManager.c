/*
 * Stand-in for the Windows DLL NativeODBCManager.dll of the AddressPlus (ODBC) import, built as
 * libNativeODBCManager.so so that ImportFilenamePanel's System.loadLibrary("NativeODBCManager") succeeds
 * on Linux. It is empty on purpose: the Java class de.dordedor.inxmail.NativeODBCManager (stubs/) does the
 * stand-in's work itself, recording the file under the data-source name for sun.jdbc.odbc.JdbcOdbcDriver.
 *
 * Build: gcc -shared -fPIC -o target/libNativeODBCManager.so stubs/native/NativeODBCManager.c
 */
