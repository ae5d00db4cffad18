/*
 * The bridge of the kit's web apps to the host (the Cordova stand-in's CordovaActivity, which
 * remaps any ".../cordova.js" here). cordova.exec(success, fail, service, action, args) hands the
 * call to window._cordovaNative.exec(service, action, callbackId, argsJson); the host answers with
 * cordova.callbackFromNative(callbackId, isSuccess, status, [message], keepCallback).
 */
(function () {
    if (window.cordova) {
        return;
    }
    var callbacks = {};
    var nextId = 1;
    window.cordova = {
        exec: function (success, fail, service, action, args) {
            var id = service + nextId++;
            if (success || fail) {
                callbacks[id] = {success: success, fail: fail};
            }
            window._cordovaNative.exec(service, action, id, JSON.stringify(args || []));
        },
        callbackFromNative: function (id, isSuccess, status, args, keepCallback) {
            var callback = callbacks[id];
            if (!callback) {
                return;
            }
            var fn = isSuccess ? callback.success : callback.fail;
            if (fn) {
                fn.apply(null, args);
            }
            if (!keepCallback) {
                delete callbacks[id];
            }
        }
    };
    var ready = document.createEvent('Events');
    ready.initEvent('deviceready', false, false);
    setTimeout(function () {
        document.dispatchEvent(ready);
    }, 0);
})();
