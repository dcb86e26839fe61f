placeholder: speech engine data file Garb04G_16k_36d_TW_INT.mod (the stand-in engine in stubs/ reads none)
