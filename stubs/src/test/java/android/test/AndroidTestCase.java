/*
 * Stand-in for android.test.AndroidTestCase (the old instrumentation test base, not in
 * android-all): a JUnit 3 TestCase run under Robolectric, whose getContext() is the real
 * Robolectric application context. Its "test" methods run through the runner below.
 */
package android.test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import com.pelredex.yun.Device;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(AndroidTestCase.Runner.class)
public abstract class AndroidTestCase extends TestCase {

	/**
	 * Always the Robolectric application here; the Android class returns the context given to
	 * setContext, which is null until one is set.
	 */
	public Context getContext() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs each public void no-argument method whose name starts with "test", as JUnit 3 does, in the
	 * same Robolectric set-up as the other tests (the app's backend address is read once per run).
	 */
	public static class Runner extends Device.Runner {

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected List<FrameworkMethod> computeTestMethods() {
			return testMethods(getTestClass().getJavaClass());
		}

		@Override
		protected HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass) throws InitializationError {
			return new HelperTestRunner(bootstrappedTestClass) {
				@Override
				protected List<FrameworkMethod> computeTestMethods() {
					return testMethods(getTestClass().getJavaClass());
				}

				@Override
				protected Statement methodInvoker(final FrameworkMethod method, final Object test) {
					return new Statement() {
						@Override
						public void evaluate() throws Throwable {
							// the test's TestCase is the sandbox's own copy, so it is called by reflection
							test.getClass().getMethod("setName", String.class).invoke(test, method.getName());
							try {
								test.getClass().getMethod("runBare").invoke(test);
							} catch (InvocationTargetException e) {
								throw e.getCause();
							}
						}
					};
				}
			};
		}

		static List<FrameworkMethod> testMethods(Class<?> testClass) {
			List<FrameworkMethod> methods = new ArrayList<FrameworkMethod>();
			for (Method method : testClass.getMethods()) {
				if (method.getName().startsWith("test") && method.getParameterTypes().length == 0
						&& method.getReturnType() == void.class && Modifier.isPublic(method.getModifiers())) {
					methods.add(new FrameworkMethod(method));
				}
			}
			return methods;
		}
	}
}
