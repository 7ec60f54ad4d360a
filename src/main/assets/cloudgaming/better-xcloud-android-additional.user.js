// Stand-in for Better xCloud's Android userscript (third party, not shipped here). It does not
// recreate it: it only hands the flags the app fills in for [[BX_FLAGS]] to the page.
window.BX_FLAGS = Object.assign([[BX_FLAGS]], window.BX_FLAGS || {});
