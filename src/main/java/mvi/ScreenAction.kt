package mvi

/** What a screen asks its reducer to do (the help-center and reply screens' actions). */
interface ScreenAction
