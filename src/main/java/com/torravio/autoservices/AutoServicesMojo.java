/*
 * A Maven goal that, for each configured base type, finds concrete subtypes among the project's
 * compiled classes and lists them in a META-INF/services file named after that base type. For each
 * base type, execute builds a class loader over the compile classpath plus the output directory,
 * loads the base, then loads every name returned by getClassNames and writes the qualifying ones
 * one per line. Any load or write failure aborts the build with a MojoExecutionException.
 */
package com.torravio.autoservices;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.LinkedList;
import java.util.regex.Pattern;

import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;

/**
 * Bound to process-classes with compile dependencies resolved, so class files already exist and
 * getCompileClasspathElements can be called.
 */
@Mojo(name = "generate", defaultPhase = LifecyclePhase.PROCESS_CLASSES, threadSafe = true, requiresDependencyResolution = ResolutionScope.COMPILE)
public class AutoServicesMojo extends AbstractMojo {

	@Parameter(defaultValue = "${project.build.outputDirectory}")
	private File outputDirectory;

	/**
	 * Fully qualified base type names; each one yields its own services file with exactly that
	 * name.
	 */
	@Parameter(required = true)
	private String[] classes;

	@Parameter(defaultValue = "${project}", readonly = true)
	private MavenProject project;

	@Override
	public void execute() throws MojoExecutionException {
		File services = new File(this.outputDirectory, "META-INF/services");
		if (!services.exists()) {
			services.mkdirs();
		}
		for (String serviceClassName : this.classes) {
			// A new loader is built per base type and closed in the finally block.
			URLClassLoader classLoader;
			try {
				Collection<URL> urls = new LinkedList<URL>();
				for (String element : this.project.getCompileClasspathElements()) {
					urls.add(new File(element).toURI().toURL());
				}
				urls.add(this.outputDirectory.toURI().toURL());
				classLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]));
			}
			catch (MalformedURLException e) {
				throw new MojoExecutionException("Cannot load classpath", e);
			}
			catch (DependencyResolutionRequiredException e) {
				throw new MojoExecutionException("Cannot load classpath", e);
			}
			Class<?> base;
			try {
				base = classLoader.loadClass(serviceClassName);
			}
			catch (ClassNotFoundException e) {
				throw new MojoExecutionException("Cannot load class " + serviceClassName, e);
			}
			// FileWriter replaces any existing file, so stale entries from earlier runs do not
			// survive.
			File service = new File(services, serviceClassName);
			FileWriter w = null;
			try {
				w = new FileWriter(service);
				getLog().info("Buscando subclases para " + base.getName() + " en " + this.outputDirectory);
				for (String className : getClassNames(this.outputDirectory, outputDirectory)) {
					try {
						Class<?> clase = classLoader.loadClass(className);
						// Excludes the base type itself and abstract types, which include
						// interfaces.
						if (base.isAssignableFrom(clase) && !base.equals(clase) && !Modifier.isAbstract(clase.getModifiers())) {
							getLog().info("Encontrado " + clase.getName());
							w.write(clase.getName() + "\n");
						}
					}
					catch (ClassNotFoundException e) {
						throw new MojoExecutionException("Cannot load class " + className, e);
					}
				}
				// Closing here lets a failed flush reach the IOException handler; the close in
				// finally then ignores errors.
				w.close();
			}
			catch (IOException e) {
				throw new MojoExecutionException("Error creating file " + service, e);
			}
			finally {
				if(w != null) {
					try {
						w.close();
					} catch (IOException ignore) {}
				}
				try {
					classLoader.close();
				} catch (IOException ignore) {}
			}
		}

	}
	
	/**
	 * Recurses with start fixed at the root so paths stay relative, e.g. /out/com/x/Foo.class
	 * becomes /com/x/Foo, then .com.x.Foo, then com.x.Foo; files with $ in their names, such as
	 * nested classes, are skipped.
	 */
	private Collection<String> getClassNames(File start, File parent) {
		Collection<String> classNames = new LinkedList<String>();
		for (File f : parent.listFiles()) {
			if (f.isDirectory()) {
				classNames.addAll(getClassNames(start, f));
			} else if (f.getName().endsWith(".class") && !f.getName().matches(".*\\$.*\\.class")) {
				classNames.add(f.getAbsolutePath().replace(start.getAbsolutePath(), "").replaceAll(".class$", "")
						.replaceAll(Pattern.quote(File.separator), ".").substring(1));
			}
		}
		return classNames;
	}

}
