/*
 * Tees output: every byte written goes to the wrapped stream and to the mirror, flush reaches
 * both, and close closes only the wrapped one.
 */
package com.ralvotia.cube2d.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public final class LoggingPrintStream
  extends PrintStream
{
  private final PrintStream mirror;
  
  public LoggingPrintStream(OutputStream out, PrintStream mirror)
  {
    super(out);
    this.mirror = mirror;
  }
  
  public final void close()
  {
    super.close();
  }
  
  public final void flush()
  {
    super.flush();
    this.mirror.flush();
  }
  
  public final void write(byte[] buf, int off, int len)
  {
    super.write(buf, off, len);
    this.mirror.write(buf, off, len);
  }
  
  public final void write(int b)
  {
    super.write(b);
    this.mirror.write(b);
  }
  
  public final void write(byte[] buf)
    throws IOException
  {
    // Calls the superclass range write directly so the mirror receives these bytes only once, from
    // the next line.
    super.write(buf, 0, buf.length);
    this.mirror.write(buf);
  }
}
