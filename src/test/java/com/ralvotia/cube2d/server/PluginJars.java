/*
 * Compiles plugin sources with the JDK's system compiler into a new temporary directory, using the
 * test's own class path so the server classes resolve. It then packs every file from that
 * directory, together with the given text entries, into the jar. With null sources nothing is
 * compiled and the jar holds only the text entries, which is how tests build plugins that fail to
 * load.
 */
package com.ralvotia.cube2d.server;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Builds plugin jars for the tests: sources compiled against the server, and text files.
 */
final class PluginJars
{
  /**
   * Writes jar with the classes compiled from the .java files under sources and the given text
   * entries.
   */
  static void build(Path jar, Path sources, Map<String, String> texts) throws Exception
  {
    Path classes = Files.createTempDirectory("plugin-classes");
    // The list must be mutable because the source paths are appended to it.
    List<String> arguments = new ArrayList<String>(List.of("-cp", System.getProperty("java.class.path"), "-d", classes.toString()));
    if (sources != null)
    {
      try (Stream<Path> files = Files.walk(sources))
      {
        files.filter(file -> file.toString().endsWith(".java")).forEach(file -> arguments.add(file.toString()));
      }
      JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
      // Null streams make the compiler use the standard console streams; any nonzero result fails
      // the test.
      if (compiler.run(null, null, null, arguments.toArray(new String[0])) != 0)
      {
        throw new AssertionError("The plugin did not compile: " + sources);
      }
    }
    Files.createDirectories(jar.getParent());
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes))
    {
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
      {
        // Entry names are relative and use forward slashes, so a file at test\Guard.class becomes
        // test/Guard.class.
        add(out, classes.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
      }
      for (Map.Entry<String, String> text : texts.entrySet())
      {
        // Text entries are encoded with the platform's default charset.
        add(out, text.getKey(), text.getValue().getBytes());
      }
    }
  }

  private static void add(JarOutputStream out, String name, byte[] data) throws Exception
  {
    // Each entry is opened, written and closed before the next one starts.
    out.putNextEntry(new JarEntry(name));
    OutputStream entry = out;
    entry.write(data);
    out.closeEntry();
  }
}
