/* Injected when a page has finished loading: loads the bridge into pages that did not. */
(function () {
    if (window.cordova) {
        return;
    }
    var script = document.createElement('script');
    script.setAttribute('src', 'http://android_asset/appstore/plugin/core/www/cordova.js');
    document.body.appendChild(script);
})();
