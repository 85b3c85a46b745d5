/*
 * Stand-in for the Facebook SDK's callback of a login.
 */
package unnamed;

public interface jl<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(jn error);
}
