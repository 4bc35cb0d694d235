/*
 * Names a SetupActivity method by name and signature, and through retry calls a method on its
 * receiver chosen by mode. Mode 1 calls startInstall, while 0 and every other value call
 * startUninstall. The single constructor always sets ownerClass to SetupActivity, isKotlin to
 * false and arity and flags to 0. Equality compares name, signature, flags, arity, receiver and
 * the class reference built from ownerClass. hashCode mixes that reference with the name and
 * signature. toString returns a fixed description.
 */
package app.setup.tasks;

import util.Checks;
import reflect.JavaClassContainer;
import reflect.JavaClassReference;
import reflect.ReflectedClassReference;

import dev.mivaza.setup.SetupActivity;

import java.io.Serializable;

public final class ReflectiveFunction implements Serializable {
    public final int mode;
    public final Object receiver;
    public final Class ownerClass;
    public final String name;
    public final String signature;
    public final boolean isKotlin;
    public final int arity;
    public final int flags;
    /**
     * This field caches a self-reference, set lazily by toString. Being transient, it is dropped
     * on serialization and set again the next time toString runs.
     */
    public transient ReflectiveFunction reflected;

    public ReflectiveFunction(Object receiver, String name, String signature, int mode) {
        this.mode = mode;
        this.receiver = receiver;
        this.ownerClass = SetupActivity.class;
        this.name = name;
        this.signature = signature;
        this.isKotlin = false;
        this.arity = 0;
        this.flags = 0;
    }

    /**
     * Because isKotlin is always false here, the result is a JavaClassReference over
     * SetupActivity. It is null only when ownerClass is null.
     */
    public final JavaClassContainer reflect() {
        Class cls = this.ownerClass;
        if (cls == null) {
            return null;
        }
        if (this.isKotlin) {
            return new ReflectedClassReference(cls);
        }
        return new JavaClassReference(cls);
    }

    public final void retry() {
        Object obj = this.receiver;
        // ResultTask and StatusTask pair mode 1 with "startInstall" and mode 0 with
        // "startUninstall", so for them the stored name matches the call that is made.
        switch (this.mode) {
            case 0: {
                ((SetupActivity) obj).startUninstall();
                return;
            }
            case 1: {
                ((SetupActivity) obj).startInstall();
                return;
            }
            default: {
                ((SetupActivity) obj).startUninstall();
                return;
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        boolean same = true;
        if (obj == this) {
            return true;
        }
        if (obj instanceof ReflectiveFunction) {
            ReflectiveFunction other = (ReflectiveFunction) obj;
            // Two handles are equal only when all six parts match. The receivers and class
            // references are compared with Checks.areEqual.
            return (!this.name.equals(other.name) || !this.signature.equals(other.signature) || this.flags != other.flags || this.arity != other.arity || !Checks.areEqual(this.receiver, other.receiver) || !Checks.areEqual(reflect(), other.reflect())) ? false : same;
        }
        if (obj instanceof ReflectiveFunction) {
            ReflectiveFunction self = this.reflected;
            if (self == null) {
                this.reflected = this;
                self = this;
            }
            return obj.equals(self);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // With a class-reference hash h, the result is (h*31 + name.hashCode())*31 +
        // signature.hashCode(). The receiver is left out, which still gives equal handles equal
        // hashes.
        int partial = ((reflect() == null ? 0 : reflect().hashCode() * 31) + this.name.hashCode()) * 31;
        return this.signature.hashCode() + partial;
    }

    @Override
    public final String toString() {
        ReflectiveFunction target;
        ReflectiveFunction cached = this.reflected;
        if (cached == null) {
            this.reflected = this;
            target = this;
        } else {
            target = cached;
        }
        // reflected is only ever set to this, so target is this and the fixed text below is
        // returned.
        if (target != this) {
            return target.toString();
        }
        String functionName = this.name;
        // For example, the name "startInstall" gives "function startInstall (Kotlin reflection is
        // not available)", while "<init>" gives the constructor wording.
        return "<init>".equals(functionName) ? "constructor (Kotlin reflection is not available)" : "function " + functionName + " (Kotlin reflection is not available)";
    }
}
