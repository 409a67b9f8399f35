package com.dalvarex.testing;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import net.fabricmc.loader.impl.launch.GameLauncher;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/**
 * {@code @ExtendWith(InGame.class)} runs each test method (with its @BeforeEach/@AfterEach) in a
 * fresh game from the stand-in loader: the test class is loaded anew in the game's class loader, so
 * the stand-ins and the mod it names are that game's classes, with the mod's mixins applied and
 * fresh static state. Parameters (e.g. @TempDir) must be JDK types.
 */
public final class InGame implements InvocationInterceptor {
    private static final ExtensionContext.Namespace NAMESPACE = ExtensionContext.Namespace.create(InGame.class);

    @Override
    public void interceptBeforeEachMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> call,
                                          ExtensionContext context) throws Throwable {
        invokeInGame(invocation, call, context);
    }

    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> call,
                                    ExtensionContext context) throws Throwable {
        invokeInGame(invocation, call, context);
    }

    @Override
    public void interceptTestTemplateMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> call,
                                            ExtensionContext context) throws Throwable {
        invokeInGame(invocation, call, context);
    }

    @Override
    public void interceptAfterEachMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> call,
                                         ExtensionContext context) throws Throwable {
        invokeInGame(invocation, call, context);
    }

    private static void invokeInGame(Invocation<Void> invocation, ReflectiveInvocationContext<Method> call,
                                     ExtensionContext context) throws Throwable {
        // Skipping stops JUnit from running the method on its own instance, which lives in the
        // test class loader. The call is made below on the in-game copy instead, and JUnit expects
        // an interceptor either to proceed or to skip exactly once.
        invocation.skip();
        // One game and one test instance per test method, shared by its before/after methods.
        Object instance = context.getStore(NAMESPACE).getOrComputeIfAbsent("instance",
                key -> newInstanceInGame(call.getTargetClass()), Object.class);
        Method original = call.getExecutable();
        // The parameter types are Class objects from the test class loader. They match the in-game
        // method only when both loaders share them, as JDK types are shared, so any other
        // parameter type throws NoSuchMethodException here.
        Method method = instance.getClass().getDeclaredMethod(original.getName(), original.getParameterTypes());
        // The in-game class has another class loader, so it belongs to another runtime package.
        // Package-private test methods therefore need this call.
        method.setAccessible(true);
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // Code in the game that loads classes or resources through the context loader sees the
        // game's classes. The finally block restores the old loader, so later tests on this thread
        // are unaffected.
        thread.setContextClassLoader(instance.getClass().getClassLoader());
        try {
            List<Object> arguments = call.getArguments();
            method.invoke(instance, arguments.toArray());
        } catch (InvocationTargetException e) {
            // Rethrows the test's own exception, such as a failed assertion, so JUnit reports it
            // as it would a direct call.
            throw e.getCause();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    private static Object newInstanceInGame(Class<?> testClass) {
        try {
            // Initialising the class in the new game loader runs its static initialisers there,
            // giving each test method its own static state.
            Class<?> inGame = Class.forName(testClass.getName(), true, GameLauncher.newGame());
            // The test class needs a no-argument constructor, which may be non-public.
            Constructor<?> constructor = inGame.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + testClass.getName() + " in a game", e);
        }
    }
}
